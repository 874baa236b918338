package app.lines;

import com.lornelix.common.data.HenDoh;

import java.util.List;

import okhttp3.Dns;

abstract public class DnsConfig {
    public static final List DOH_PROVIDERS = K3.l_2.M0(new HenDoh[]{new HenDoh("custom", "系统增强", "custom", null, false, 24, null), new HenDoh("system", "系统默认", "", null, false, 24, null), new HenDoh("tx", "腾讯", "https://doh.pub/dns-query", null, false, 24, null), new HenDoh("ali", "阿里", "https://dns.alidns.com/dns-query", null, false, 24, null)});

    static public final List DOH_RESOLVE_URLS = K3.l_2.M0(new String[]{"https://doh.pub/dns-query?name=%s&type=TXT", "https://dns.alidns.com/resolve?name=%s&type=TXT"});

    public static Dns systemDns;
}
