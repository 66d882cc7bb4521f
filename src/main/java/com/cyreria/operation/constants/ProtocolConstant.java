package com.cyreria.operation.constants;

import java.security.SecureRandom;

public class ProtocolConstant {

    // 698 安全请求数据验证信息：随机数 RN（16字节）
    public static final byte[] RANDOM_SECURITY = new byte[16];

    static {
        new SecureRandom().nextBytes(RANDOM_SECURITY);
    }
}
