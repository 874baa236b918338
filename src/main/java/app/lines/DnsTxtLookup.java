/*
 * Coroutine body that looks up TXT records for one item's domain and turns them into a sorted list
 * of line items. Each record's text is split on spaces and each piece is decoded by
 * LineRepository.decodeLineItem; pieces that decode to null are dropped. The result is a
 * HenResponseLine holding the elapsed milliseconds and the lines. On failure it holds a negative
 * code and an empty list: -100 for a failed lookup, -1 for no records, -200 for a name that cannot
 * be parsed.
 */
package app.lines;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

import android.os.Build;

import com.lornelix.common.data.HenDomainTxtItem;
import com.lornelix.common.data.HenLineItem;
import com.lornelix.common.data.HenResponseLine;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import logging.AppLog;
import sorting.LineComparator;
import timing.Timeouts;

import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

public final class DnsTxtLookup extends SuspendLambda implements Function2<Object, Object, Object> {
    public final HenDomainTxtItem item;

    public DnsTxtLookup(HenDomainTxtItem item, Continuation completion) {
        super(2, completion);
        this.item = item;
    }

    /**
     * Makes a fresh instance for the given continuation and carries item over; invoke relies on
     * this to run the body once per call.
     */
    @Override
    public final Continuation create(Object obj, Continuation completion) {
        return new DnsTxtLookup(this.item, completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the coroutine was resumed with a failure, instead of running the lookup.
        ResultKt.throwOnFailure(obj);
        String domain = this.item.getDomain();
        List emptyList = CollectionsKt.emptyList();
        Intrinsics.checkNotNullParameter(domain, "domain");
        long startTime = System.currentTimeMillis();
        try {
            Lookup lookup = new Lookup(domain, Type.TXT);
            // On API 26 and up, one resolver from DnsConfig.DNS_RESOLVERS is picked at random per call.
            // Older devices use dnsjava's default resolver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Shuffling a copy leaves DnsConfig.DNS_RESOLVERS unchanged. The first element of
                // the copy is the random pick, and an empty list would make first throw.
                List resolvers = CollectionsKt.toMutableList(DnsConfig.DNS_RESOLVERS);
                Collections.shuffle(resolvers);
                SimpleResolver simpleResolver = new SimpleResolver((String) CollectionsKt.first(resolvers));
                simpleResolver.setTimeout(Timeouts.dnsTimeout());
                simpleResolver.setPort(DnsConfig.DNS_PORT);
                lookup.setResolver(simpleResolver);
            }
            // Lookup.run blocks the current thread until the resolver answers or times out.
            Record[] records = lookup.run();
            // Any result other than Lookup.SUCCESSFUL is reported as -100.
            if (lookup.getResult() != Lookup.SUCCESSFUL) {
                return new HenResponseLine(-100L, domain, emptyList);
            }
            if (records == null) {
                return new HenResponseLine(-1L, domain, emptyList);
            }
            // Elapsed time covers only the query itself, not the parsing below.
            long elapsed = System.currentTimeMillis() - startTime;
            ArrayList found = new ArrayList();
            for (Record record : records) {
                if (record != null) {
                    found.add(record);
                }
            }
            ArrayList pieces = new ArrayList();
            Iterator it2 = found.iterator();
            while (it2.hasNext()) {
                // Split uses limit 0, which means no limit. Rdata "a b" gives pieces "a" and "b",
                // while a double space yields an empty piece that goes to decodeLineItem like any
                // other.
                CollectionsKt.addAll(pieces, StringsKt.split(((Record) it2.next()).rdataToString(), new String[]{" "}, false, 0));
            }
            ArrayList lines = new ArrayList();
            Iterator it3 = pieces.iterator();
            while (it3.hasNext()) {
                String piece = (String) it3.next();
                HenLineItem line = LineRepository.decodeLineItem(piece);
                if (line != null) {
                    lines.add(line);
                }
            }
            // sortedWith returns a new list and leaves lines as it is.
            List sorted = CollectionsKt.sortedWith(lines, new LineComparator(2));
            AppLog.log("eLine ======>>>>>> answer nx lines -> " + elapsed + " " + sorted.size());
            return new HenResponseLine(elapsed, domain, sorted);
        } catch (TextParseException e) {
            e.printStackTrace();
            AppLog.log("eLine ======>>>>>> fetch nx fail " + e.getMessage());
            return new HenResponseLine(-200L, domain, emptyList);
        } catch (UnknownHostException e) {
            // Resolver addresses are IP literals, so they never need a lookup
            throw new IllegalStateException(e);
        }
    }

    @Override
    public final Object invoke(Object obj, Object completion) {
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        // Called with a scope and a continuation; it builds a fresh instance and runs the body at
        // once with Unit as the resume value.
        return ((DnsTxtLookup) create(coroutineScope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }
}
