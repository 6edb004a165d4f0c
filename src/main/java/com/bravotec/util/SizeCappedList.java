package com.bravotec.util;

import java.util.LinkedList;

/**
* A simple and convenient way of keeping a limited number of elements
* in an ordered list, where only the most recently added elements
* are kept. A list implemented like this is useful to remember the last
* n items without having to explicitly remove the oldest items.
*/
public class SizeCappedList<T> extends LinkedList<T>
{
    private static final long serialVersionUID = 1L ;

    private int maxSize ;

    public SizeCappedList(int _capacity)
    {
        maxSize = _capacity ;
    }

    @Override
    public boolean add(T e)
    {
        // Appends first and then drops the oldest element, so the size never stays above maxSize.
        // With a capacity of 0 every added element is removed straight away. Other insertion
        // methods such as addFirst or addAll are not capped.
        super.add(e) ;
        if (size() > maxSize)
            this.removeFirst() ;
        return true ;
    }
}
