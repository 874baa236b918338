/*
 * Coroutine body that fetches one item's lines over HTTP and returns them sorted in a
 * HenResponseLine. For items of type "dns", the domain is inserted into a URL template picked at
 * random from DnsConfig.DOH_RESOLVE_URLS; any other item's domain is used as the URL itself. The
 * JSON reply is decoded into HenDohResponse, and each answer's data is stripped of double quotes
 * and decoded by LineRepository.decodeLineItem. Failures return an empty list with a negative
 * code: -100 for an HTTP error status, -1 for an unsuccessful or empty answer, and -200 for a
 * missing body or any thrown error.
 */
package app.lines;

import kotlin.text.StringsKt;
import kotlinx.serialization.json.Json;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

import com.lornelix.common.data.HenAnswerItem;
import com.lornelix.common.data.HenDohResponse;
import com.lornelix.common.data.HenDomainTxtItem;
import com.lornelix.common.data.HenLineItem;
import com.lornelix.common.data.HenResponseLine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logging.AppLog;
import sorting.LineComparator;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class DohLookup extends SuspendLambda implements Function2<Object, Object, Object> {
    public final HenDomainTxtItem item;

    public DohLookup(HenDomainTxtItem item, Continuation completion) {
        super(2, completion);
        this.item = item;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        return new DohLookup(this.item, completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        String requestUrl;
        ResultKt.throwOnFailure(obj);
        Object[] formatArgs = new Object[1];
        // "dns" items are resolved through a randomly chosen DoH URL template
        if (Intrinsics.areEqual(item.getType(), "dns")) {
            formatArgs[0] = item.getDomain();
            Intrinsics.checkNotNullParameter(formatArgs[0], "domain");
            List resolveUrls = DnsConfig.DOH_RESOLVE_URLS;
            Intrinsics.checkNotNullParameter(resolveUrls, "<this>");
            List shuffled = CollectionsKt.toMutableList(resolveUrls);
            Collections.shuffle(shuffled);
            Object template = CollectionsKt.first(shuffled);
            // String.format fills the template with the domain, which is the only argument.
            requestUrl = String.format((String) template, formatArgs);
        } else {
            requestUrl = item.getDomain();
        }
        String domain = item.getDomain();
        List emptyList = CollectionsKt.emptyList();
        Intrinsics.checkNotNullParameter(domain, "domain");
        Intrinsics.checkNotNullParameter(requestUrl, "requestUrl");
        long startTime = System.currentTimeMillis();
        try {
            // execute blocks this thread until the response headers arrive. The call runs on
            // LineRepository's shared client, not ApiClient's.
            Response response = LineRepository.httpClient.getValue().newCall(new Request.Builder().url(requestUrl).build()).execute();
            if (!response.isSuccessful()) {
                AppLog.log("eLine ======>>>>>> answer oh lines -> " + response.code() + "->" + response.message());
                // Closing releases the connection, because the body is never read on this path.
                response.close();
                return new HenResponseLine(-100L, domain, emptyList);
            }
            ResponseBody body = response.body();
            // string reads the whole body and closes it, so the success path needs no close call.
            String string = body != null ? body.string() : null;
            if (string == null) {
                return new HenResponseLine(-200L, domain, emptyList);
            }
            Json json = LineRepository.json.getValue();
            HenDohResponse henDohResponse = json.decodeFromString(HenDohResponse.Companion.serializer(), string);
            if (!henDohResponse.isSuccess() || henDohResponse.getAnswer().isEmpty()) {
                return new HenResponseLine(-1L, domain, emptyList);
            }
            Iterable<HenAnswerItem> answer = henDohResponse.getAnswer();
            // Unlike the TXT lookup, elapsed here includes reading and decoding the body.
            long elapsed = System.currentTimeMillis() - startTime;
            ArrayList lines = new ArrayList();
            for (HenAnswerItem henAnswerItem : answer) {
                // Removes every double quote before decoding, so data "\"abc\"" is decoded as abc.
                HenLineItem line = LineRepository.decodeLineItem(StringsKt.replace(henAnswerItem.getData(), "\"", "", false));
                if (line != null) {
                    lines.add(line);
                }
            }
            List sorted = CollectionsKt.sortedWith(lines, new LineComparator(3));
            AppLog.log("eLine ======>>>>>> answer oh lines -> " + elapsed + " " + sorted.size());
            return new HenResponseLine(elapsed, domain, sorted);
        } catch (Throwable th) {
            th.printStackTrace();
            AppLog.log("eLine ======>>>>>> fetch oh fail " + th.getMessage());
            return new HenResponseLine(-200L, domain, emptyList);
        }
    }

    @Override
    public final Object invoke(Object obj, Object completion) {
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        return ((DohLookup) create(coroutineScope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }
}
