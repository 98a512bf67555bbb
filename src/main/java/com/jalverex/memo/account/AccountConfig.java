/*
 * Holds the account service and document base addresses as mutable statics, and builds the
 * agreement page links from DOCS_URL.
 */
package com.jalverex.memo.account;

/**
 * 账号服务与协议文档地址。
 */
public final class AccountConfig {

    private AccountConfig() {
    }

    /** 账号服务地址；测试与示例把它指向本机服务。 */
    public static String BASE_URL = "https://account.memo.example";

    /** 协议文档地址。 */
    public static String DOCS_URL = "https://docs.memo.example";

    /** 用户协议。 */
    public static String agreementTerms() {
        // The link is built on each call, so reassigning DOCS_URL changes every later link.
        return DOCS_URL + "/agreement/terms.html";
    }

    /** 隐私政策。 */
    public static String agreementPrivacy() {
        return DOCS_URL + "/agreement/privacy.html";
    }
}
