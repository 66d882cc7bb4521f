/*
 * Carries two counts: the number of nodes and the number of nodes the router supports. Both are
 * plain fields with no checks, and toString labels them in Chinese.
 */
package com.cyreria.operation.protocol.gdw3762.afn10;

public class SubNodeAmount {

	/**
	 * 节点数量
	 */
	private int total;
	/**
	 * 路由支持的节点数量
	 */
	private int routerSupportNodeCount;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getRouterSupportNodeCount() {
		return routerSupportNodeCount;
	}

	public void setRouterSupportNodeCount(int routerSupportNodeCount) {
		this.routerSupportNodeCount = routerSupportNodeCount;
	}

	@Override
	public String toString() {
		return "SubNodeAmount{" + "节点数量: " + total + ", 路由支持的节点数量: " + routerSupportNodeCount + '}';
	}
}
