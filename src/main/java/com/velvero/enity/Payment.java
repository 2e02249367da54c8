/*
 * Describes one payment part: a String pay type code, an int amount that defaults to 0, and an
 * optional serial number.
 */
package com.velvero.enity;

public class Payment {
	
    private String payType;
	private int payAmount=0;
	private String serialNo;
    
    /**
     * The codes are Strings, so they can be stored straight into payType. Comparisons need equals,
     * because two equal strings built at run time are not always the same object.
     */
    public static final String PAY_YE = "1";
    public static final String PAY_TP = "2";
    public static final String PAY_DB = "3";
    public static final String PAY_KQ = "5";
    
    public Payment() {}
    
    /**
     * Leaves serialNo null.
     */
    public Payment(String payType, int payAmount) {
		super();
		this.payType = payType;
		this.payAmount = payAmount;
	}

    public Payment(String payType, int payAmount,String serialNo) {
        super();
        this.payType = payType;
        this.payAmount = payAmount;
        this.serialNo = serialNo;
    }

    public String getPayType() {
		return payType;
	}
	public void setPayType(String payType) {
		this.payType = payType;
	}
	public int getPayAmount() {
		return payAmount;
	}
	public void setPayAmount(int payAmount) {
		this.payAmount = payAmount;
	}

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }
}
