/*
 * Holds one voucher's data behind getters and setters: network, type, PIN, serial, reference,
 * receipt text, print state, reprint count, and creation and sale times. Vouchers order by
 * creation time through compareTo, so Collections.sort puts a list of them oldest first.
 */
package za.co.rallator.renvivo.dto;

import java.util.Date;

public class Voucher implements Comparable<Voucher> {
	private Date createdAt;
	private String network;
	private String referenceNo;
	private int reprintAttempts;
	private long soldAt;
	private String voucherPin;
	private String voucher_type;
	/**
	 * Defaults hold until a setter runs: a voucher never given a receipt reports "no receipt" and
	 * an empty serial, while createdAt, network and the other unset references stay null.
	 */
	private int voucherId = -1;
	private int voucher_dtoi_id = 0;
	private int request_id = 0;
	private boolean is_printed = false;
	private String receipt = "no receipt";
	private String voucherSerial = "";

	public Date getCreatedAt() {
		return createdAt;
	}

	public String getNetwork() {
		return network;
	}

	public String getReceipt() {
		return receipt;
	}

	public String getReferenceNo() {
		return referenceNo;
	}

	public int getReprintAttempts() {
		return reprintAttempts;
	}

	public long getSoldAt() {
		return soldAt;
	}

	/**
	 * Accessor names differ from the fields they read: getVoucherDTOIId returns voucher_dtoi_id
	 * and getVoucherRequestId returns request_id.
	 */
	public int getVoucherDTOIId() {
		return voucher_dtoi_id;
	}

	public int getVoucherId() {
		return voucherId;
	}

	public String getVoucherPin() {
		return voucherPin;
	}

	public int getVoucherRequestId() {
		return request_id;
	}

	public String getVoucherSerial() {
		return voucherSerial;
	}

	public String getVoucherType() {
		return voucher_type;
	}

	public boolean isPrinted() {
		return is_printed;
	}
	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public void setIsPrinted(boolean is_printed) {
		this.is_printed = is_printed;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}

	public void setReferenceNo(String referenceNo) {
		this.referenceNo = referenceNo;
	}

	public void setReprintAttempts(int reprintAttempts) {
		this.reprintAttempts = reprintAttempts;
	}
	
	public void setSoldAt(long soldAt) {
		this.soldAt = soldAt;
	}
	
	public void setVoucherDTOIId(int voucher_dtoi_id) {
		this.voucher_dtoi_id = voucher_dtoi_id;
	}
	
	public void setVoucherId(int voucherId) {
		this.voucherId = voucherId;
	}
	
	public void setVoucherPin(String voucherPin) {
		this.voucherPin = voucherPin;
	}

	public void setVoucherRequestId(int request_id) {
		this.request_id = request_id;
	}

	public void setVoucherSerial(String voucherSerial) {
		this.voucherSerial = voucherSerial;
	}

	public void setVoucherType(String voucher_type) {
		this.voucher_type = voucher_type;
	}
	
	/**
	 * Orders by createdAt in milliseconds, ascending: a voucher created at 1000 compared with one
	 * created at 2000 returns -1. It compares the two longs instead of subtracting them, so no int
	 * overflow arises. Both vouchers must have createdAt set, because a null value throws
	 * NullPointerException.
	 */
	@Override
	public int compareTo(Voucher voucher) {
		if (this.createdAt.getTime() > voucher.createdAt.getTime()) {
			return 1;
		} else if (this.createdAt.getTime() < voucher.createdAt.getTime()) {
			return -1;
		} else {
			return 0;
		}
	}

}
