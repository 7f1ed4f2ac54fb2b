/*
 * Holds a user's point totals as Strings with no numeric parsing, plus a frozen flag.
 */
package com.qk365.qkpay.entity;

import java.io.Serializable;

public class Integral implements Serializable {
    private String CurrentPoints, PointsIncomeTotal;
    private boolean IsFrozen;

    public String getCurrentPoints() {
        return CurrentPoints;
    }

    public void setCurrentPoints(String currentPoints) {
        CurrentPoints = currentPoints;
    }

    public String getPointsIncomeTotal() {
        return PointsIncomeTotal;
    }

    public void setPointsIncomeTotal(String pointsIncomeTotal) {
        PointsIncomeTotal = pointsIncomeTotal;
    }

    /**
     * IsFrozen defaults to false until setIsFrozen is called.
     */
    public boolean isFrozen() {
        return IsFrozen;
    }

    public void setIsFrozen(boolean isFrozen) {
        IsFrozen = isFrozen;
    }


}
