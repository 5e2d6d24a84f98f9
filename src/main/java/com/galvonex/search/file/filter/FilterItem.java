/*
 * A Gson-filled item of the filter list the server returns for a group.
 */
package com.galvonex.search.file.filter;

/**
 * A file filter of a group: its title and the sender it selects ("other" for the rest).
 */
public class FilterItem {
    public String title;
    public String sender;
}
