/*
 * Static DNS settings. DOH_PROVIDERS pairs an id and display label with a DoH endpoint; the
 * "custom" and "system" entries carry no endpoint URL. DOH_RESOLVE_URLS are format strings whose
 * %s takes the name to query for TXT records. DNS_RESOLVERS are plain resolver IPs queried on port
 * 53. systemDns is null until assigned.
 */
package app.lines;

import kotlin.collections.ArraysKt;

import com.lornelix.common.data.HenDoh;

import java.util.List;

import okhttp3.Dns;

abstract public class DnsConfig {
    public static final List DOH_PROVIDERS = ArraysKt.asList(new HenDoh[]{new HenDoh("custom", "系统增强", "custom", null, false), new HenDoh("system", "系统默认", "", null, false), new HenDoh("tx", "腾讯", "https://doh.pub/dns-query", null, false), new HenDoh("ali", "阿里", "https://dns.alidns.com/dns-query", null, false)});

    // Settings: runs and tests point these at this machine.
    static public List DOH_RESOLVE_URLS = ArraysKt.asList(new String[]{"https://doh.pub/dns-query?name=%s&type=TXT", "https://dns.alidns.com/resolve?name=%s&type=TXT"});

    // DnsTxtLookup's resolvers and their port
    public static List DNS_RESOLVERS = ArraysKt.asList(new String[]{"119.29.29.29", "119.28.28.28", "223.5.5.5", "223.6.6.6", "180.76.76.76", "114.114.114.114", "114.114.115.115"});

    public static int DNS_PORT = 53;

    public static Dns systemDns;
}
