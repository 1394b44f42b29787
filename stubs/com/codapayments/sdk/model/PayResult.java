// Stand-in for the CodaPay SDK's payment result: a payment service, not rebuilt here.
package com.codapayments.sdk.model;

public class PayResult {

	private short resultCode;
	private String resultDesc;
	private String orderId;
	private String txnId;
	private String msisdn;
	private String totalPrice;

	public PayResult(short resultCode, String resultDesc, String orderId,
			String txnId, String msisdn, String totalPrice) {
		this.resultCode = resultCode;
		this.resultDesc = resultDesc;
		this.orderId = orderId;
		this.txnId = txnId;
		this.msisdn = msisdn;
		this.totalPrice = totalPrice;
	}

	public short getResultCode() {
		return resultCode;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getTxnId() {
		return txnId;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	@Override
	public String toString() {
		return "PayResult[" + resultCode + " " + resultDesc + ", order " + orderId
				+ ", txn " + txnId + ", total " + totalPrice + "]";
	}
}
