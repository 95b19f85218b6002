package com.lorratia.liao.conferencelive.bean;

/**
 * Element type of a list the documents screen declares but does not fill.
 */
public class MyLiveList {
}
