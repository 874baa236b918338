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

/**
 * Resolves the item's domain as TXT records and decodes each space-separated piece into a line
 * item. Returns elapsed ms, or -100 when the lookup fails, -1 when it yields no records, and -200
 * when the name cannot be parsed.
 */
public final class DnsTxtLookup extends SuspendLambda implements Function2<Object, Object, Object> {
    public final HenDomainTxtItem item;

    public DnsTxtLookup(HenDomainTxtItem item, Continuation completion) {
        super(2, completion);
        this.item = item;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        return new DnsTxtLookup(this.item, completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        CoroutineScope scope = LineRepository.scope;
        String domain = this.item.getDomain();
        List emptyList = CollectionsKt.emptyList();
        Intrinsics.checkNotNullParameter(domain, "domain");
        long startTime = System.currentTimeMillis();
        try {
            // Type 16 = TXT record
            Lookup lookup = new Lookup(domain, 16);
            // On API 26 and up, one resolver from DnsConfig.DNS_RESOLVERS is picked at random per call.
            // Older devices use dnsjava's default resolver.
            if (Build.VERSION.SDK_INT >= 26) {
                List resolvers = CollectionsKt.toMutableList(DnsConfig.DNS_RESOLVERS);
                Collections.shuffle(resolvers);
                SimpleResolver simpleResolver = new SimpleResolver((String) CollectionsKt.first(resolvers));
                simpleResolver.setTimeout(Timeouts.dnsTimeout());
                simpleResolver.setPort(DnsConfig.DNS_PORT);
                lookup.setResolver(simpleResolver);
            }
            Record[] records = lookup.run();
            // Any result other than Lookup.SUCCESSFUL (0) is reported as -100.
            if (lookup.getResult() != 0) {
                return new HenResponseLine(-100L, domain, emptyList);
            }
            if (records == null) {
                return new HenResponseLine(-1L, domain, emptyList);
            }
            // Measured before decoding, so it covers only the DNS query.
            long elapsed = System.currentTimeMillis() - startTime;
            ArrayList arrayList = new ArrayList();
            for (Record record : records) {
                if (record != null) {
                    arrayList.add(record);
                }
            }
            ArrayList arrayList2 = new ArrayList();
            Iterator it2 = arrayList.iterator();
            while (it2.hasNext()) {
                // Record text is split on spaces. Pieces that decodeLineItem rejects are dropped,
                // so a reply may give fewer items than pieces.
                CollectionsKt.addAll(arrayList2, StringsKt.split(((Record) it2.next()).rdataToString(), new String[]{" "}, false, 0));
            }
            ArrayList arrayList3 = new ArrayList();
            Iterator it3 = arrayList2.iterator();
            while (it3.hasNext()) {
                String str = (String) it3.next();
                CoroutineScope innerScope = LineRepository.scope;
                HenLineItem henLineItemDecodeLineItem = LineRepository.decodeLineItem(str);
                if (henLineItemDecodeLineItem != null) {
                    arrayList3.add(henLineItemDecodeLineItem);
                }
            }
            List sortedWith = CollectionsKt.sortedWith(arrayList3, new LineComparator(2));
            AppLog.log("eLine ======>>>>>> answer nx lines -> " + elapsed + " " + sortedWith.size());
            return new HenResponseLine(elapsed, domain, sortedWith);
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
        return ((DnsTxtLookup) create(coroutineScope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }
}
