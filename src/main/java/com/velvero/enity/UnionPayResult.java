/*
 * Maps a payment result string onto one of four enum values. Matching is exact and case-sensitive,
 * so "Success", null or any other text becomes Unknow.
 */
package com.velvero.enity;

public class UnionPayResult {

    public static enum UnionPayR{
        Success("success"), Fail("fail"), Cancel("cancel"), Unknow("unknow");
        private String Result;

        private UnionPayR(String Result) {
            this.Result = Result;
        }

        /**
         * Returns the lowercase text each constant was built with, which the outer constructor
         * maps back to the same constant.
         */
        public String getResult() {
            return Result;
        }
    }

    private UnionPayR PayResult;

    public UnionPayResult(String payResult){
        if("success".equals(payResult)){
            PayResult = UnionPayR.Success;
        }else if("fail".equals(payResult)){
            PayResult = UnionPayR.Fail;
        }else if("cancel".equals(payResult)){
            PayResult = UnionPayR.Cancel;
        }else
            PayResult = UnionPayR.Unknow;
    }

    public UnionPayR getPayResult() {
        return PayResult;
    }
}
