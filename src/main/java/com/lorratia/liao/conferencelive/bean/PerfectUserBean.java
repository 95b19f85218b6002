package com.lorratia.liao.conferencelive.bean;

/**
 * Reply to a profile update. No field of it is read.
 */
public class PerfectUserBean {
}
