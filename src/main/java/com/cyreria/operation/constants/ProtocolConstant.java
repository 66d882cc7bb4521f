/*
 * Produces a fresh 16-byte random value RN from SecureRandom on every call, for 698 security
 * requests.
 */
package com.cyreria.operation.constants;

import java.security.SecureRandom;

public class ProtocolConstant {

    /**
     * 698 安全请求数据验证信息：随机数 RN（16字节），每个请求取一个新值
     */
    public static byte[] randomSecurity() {
        byte[] rn = new byte[16];
        new SecureRandom().nextBytes(rn);
        return rn;
    }
}
