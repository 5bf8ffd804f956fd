/*
 * Plain data holder for an Alipay payment: the signed order string, and the id and number of the
 * order being paid.
 */
package com.hj.ibar.zf.zfb;

/**
 * 支付宝支付参数：result 是签好名的订单串，order_id 和 order_number 是要支付的订单
 */
public class ZFBInfo {
	private String result;
	private int order_id;
	private String order_number;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public int getOrder_id() {
		return order_id;
	}

	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}

	public String getOrder_number() {
		return order_number;
	}

	public void setOrder_number(String order_number) {
		this.order_number = order_number;
	}
}
