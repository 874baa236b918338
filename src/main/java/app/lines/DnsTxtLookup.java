package app.lines;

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
public final class DnsTxtLookup extends P3.h implements W3.c_2 {
    public final HenDomainTxtItem item;

    public DnsTxtLookup(HenDomainTxtItem item, N3.d_2 completion) {
        super(2, completion);
        this.item = item;
    }

    @Override
    public final N3.d_2 e(N3.d_2 completion, Object obj) {
        return new DnsTxtLookup(this.item, completion);
    }

    @Override
    public final Object h(Object obj) {
        J3.a_2.d(obj);
        u5.c_2 scope = LineRepository.scope;
        String domain = this.item.getDomain();
        K3.t_2 emptyList = K3.t_2.a;
        X3.h.e(domain, "domain");
        long startTime = System.currentTimeMillis();
        try {
            // Type 16 = TXT record
            Lookup lookup = new Lookup(domain, 16);
            // On API 26 and up, one resolver from the fixed list is picked at random per call.
            // Older devices use dnsjava's default resolver.
            if (Build.VERSION.SDK_INT >= 26) {
                List resolvers = K3.k_2.F1(K3.l_2.M0(new String[]{"119.29.29.29", "119.28.28.28", "223.5.5.5", "223.6.6.6", "180.76.76.76", "114.114.114.114", "114.114.115.115"}));
                Collections.shuffle(resolvers);
                SimpleResolver simpleResolver = new SimpleResolver((String) K3.k_2.d1(resolvers));
                simpleResolver.setTimeout(Timeouts.dnsTimeout());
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
                K3.q_2.T0(arrayList2, m5.k_2.L0(((Record) it2.next()).rdataToString(), new String[]{" "}));
            }
            ArrayList arrayList3 = new ArrayList();
            Iterator it3 = arrayList2.iterator();
            while (it3.hasNext()) {
                String str = (String) it3.next();
                u5.c_2 innerScope = LineRepository.scope;
                HenLineItem henLineItemDecodeLineItem = LineRepository.decodeLineItem(str);
                if (henLineItemDecodeLineItem != null) {
                    arrayList3.add(henLineItemDecodeLineItem);
                }
            }
            List sortedWith = K3.k_2.A1(arrayList3, new LineComparator(2));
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
        p5.w_2 coroutineScope = (p5.w_2) obj;
        return ((DnsTxtLookup) e((N3.d_2) completion, coroutineScope)).h(J3.x_2.a);
    }
}
