package com.calrinex;

/** Stand-in for the Calrinex SDK: an item that the server relates to this app. */
public class RelatedItem {
}
