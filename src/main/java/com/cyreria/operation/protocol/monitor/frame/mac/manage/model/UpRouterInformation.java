/*
 * Decodes a 2-byte upper route entry into a 12-bit next-hop TEI and a 4-bit route type, and names
 * the type when printed.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.manage.model;

/**
 * 上级路由信息
 */
public class UpRouterInformation {

    /**
     * 下一跳TEI
     */
    private int nextHopTEI;
    /**
     * 路由类型
     */
    private int routerType;

    public UpRouterInformation(byte[] msduData) {
        // No length check is made, so the array must hold at least 2 bytes; for example, 0x34,
        // 0x21 give next hop 0x134 = 308 and route type 2, an upper-level route.
        this.nextHopTEI = ((msduData[1] & 0x0f) << 8 | msduData[0] & 0xff) & 0xfff;
        this.routerType = (msduData[1] >> 4) & 0x0f;
    }

    public int getNextHopTEI() {
        return nextHopTEI;
    }

    public String routerTypeStr() {
        if (0x00 == this.routerType) {
            return "错误的路由";
        } else if (0x01 == this.routerType) {
            return "同级路由";
        } else if (0x02 == this.routerType) {
            return "上级路由";
        } else if (0x03 == this.routerType) {
            return "代理主路径路由";
        } else if (0x04 == this.routerType) {
            return "上上级路由";
        }
        // Types 5 to 15 print as reserved.
        return "保留";
    }

    @Override
    public String toString() {
        return "{" + nextHopTEI + "（下一跳TEI）" + ", 路由类型=" + routerType + "（" + routerTypeStr() + "）" + '}';
    }
}
