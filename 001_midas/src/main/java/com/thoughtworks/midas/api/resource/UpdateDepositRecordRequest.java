/*
 * Parses a deposit-status update body into a DepositRequest.Status, turning any unusable input
 * into a bad-request exception at creation time.
 */
package com.thoughtworks.midas.api.resource;

import com.thoughtworks.midas.api.resource.exception.MidasBadRequestException;
import com.thoughtworks.midas.core.domain.account.DepositRequest;

import java.util.Map;

class UpdateDepositRecordRequest {
    private DepositRequest.Status status;

    public UpdateDepositRecordRequest(DepositRequest.Status status) {
        this.status = status;
    }

    public static UpdateDepositRecordRequest create(Map request) {
        try {
            // A missing status makes valueOf throw NullPointerException, an unknown name
            // IllegalArgumentException and a non-string ClassCastException; the catch turns each
            // into MidasBadRequestException.
            return new UpdateDepositRecordRequest(DepositRequest.Status.valueOf((String) request.get("status")));
        } catch (Exception e) {
            throw new MidasBadRequestException();
        }
    }

    public DepositRequest.Status getStatus() {
        return status;
    }
}
