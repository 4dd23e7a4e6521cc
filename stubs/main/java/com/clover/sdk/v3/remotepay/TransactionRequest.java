/* Stand-in for Clover's remotepay TransactionRequest (connector sdk): amount, ids, card entry methods and receipt options. */
package com.clover.sdk.v3.remotepay;

public class TransactionRequest {
    private Long amount;
    private String externalId, requestId;
    private Integer cardEntryMethods;
    private Boolean disablePrinting, disableReceiptSelection;

    public Long getAmount() { return amount; }
    public void setAmount(Long amount) { this.amount = amount; }
    public String getExternalId() { return externalId; }
    public void setExternalId(String externalId) { this.externalId = externalId; }
    public void setRequestId(String requestId) { this.requestId = requestId; }
    public Integer getCardEntryMethods() { return cardEntryMethods; }
    public void setCardEntryMethods(Integer cardEntryMethods) { this.cardEntryMethods = cardEntryMethods; }
    public void setDisablePrinting(Boolean v) { disablePrinting = v; }
    public void setDisableReceiptSelection(Boolean v) { disableReceiptSelection = v; }
}
