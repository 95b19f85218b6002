/*
 * Holds the single ticket string parsed from a check-code reply's data; it is null until setTicket
 * runs.
 */
package com.lorratia.liao.conferencelive.bean;

/**
 * Reply to a check-code request: the ticket that goes with the code sent by SMS.
 */
public class CheckCodeBean {
    private String ticket;

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }
}
