/*
 * MyBatis mapper for investment requests and their status records. Status has two write methods,
 * updateStatus and saveStatus, and histories are read back as InvestmentRequest.StatusHistory
 * lists. Failures are written separately through saveFailHistory. Investor listings take a
 * QueryRange and pair with countInvestmentRequests under the same investor for paging.
 */
package com.thoughtworks.midas.core.domain.persistence;

import com.thoughtworks.midas.core.domain.subject.InvestmentRequest;
import com.thoughtworks.midas.core.domain.user.User;
import com.thoughtworks.midas.core.persistence.QueryRange;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface InvestmentRequestMapper {
    void save(@Param("investmentRequest") InvestmentRequest investmentRequest);

    List<InvestmentRequest> findInvestmentRequestsByInvestor(@Param("investor") User investor, @Param("range") QueryRange queryRange);

    void updateStatus(@Param("investmentRequest") InvestmentRequest investmentRequest);

    void saveStatus(@Param("investmentRequest") InvestmentRequest investmentRequest);

    List<InvestmentRequest.StatusHistory> findStatusHistories(@Param("investmentRequest") InvestmentRequest investmentRequest);

    long countInvestmentRequests(@Param("investor") User investor);

    void saveFailHistory(@Param("investmentRequest") InvestmentRequest investmentRequest);
}
