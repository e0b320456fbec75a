package com.teltaria.engine.net.service.model.json;

import java.util.List;

/**
 * One entry of a linked drop-down, read by Gson from a question's extra JSON. Its items are the
 * choices of the next drop-down once this one is selected.
 */
public class LinkedDropDownItem {
    public String value;
    public List<LinkedDropDownItem> items;
}
