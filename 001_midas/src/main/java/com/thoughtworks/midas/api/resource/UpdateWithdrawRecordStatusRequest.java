/*
 * Keeps the raw withdraw-status body and parses it only when getStatus is called, so invalid input
 * fails on each call, not at construction.
 */
package com.thoughtworks.midas.api.resource;

import com.thoughtworks.midas.api.resource.exception.MidasBadRequestException;
import com.thoughtworks.midas.core.domain.account.WithdrawRequest;

import java.util.Map;

class UpdateWithdrawRecordStatusRequest {
    private final Map request;

    public UpdateWithdrawRecordStatusRequest(Map request) {
        this.request = request;
    }

    public WithdrawRequest.Status getStatus() {
        try {
            // A null, unknown or non-string "status" all end as MidasBadRequestException.
            return WithdrawRequest.Status.valueOf((String) request.get("status"));
        } catch (Exception e) {
            throw new MidasBadRequestException();
        }
    }
}
