/*
 * Holds process-wide shared collections; interface fields are implicitly public static final, so
 * each map and list is one mutable instance seen and changed by every class that uses it.
 */
package com.raltaren.constants;

import com.raltaren.model.Comment;
import com.raltaren.model.ParkinglogformModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface MHConstants {

    /**
     * Outer map keys to an inner map of Comment values; it starts empty, since an initial capacity
     * of 0 still grows on the first put.
     */
    HashMap<String, HashMap<String, Comment>> commentModel = new HashMap<>(0);
    List<ParkinglogformModel> parkingmodelList = new ArrayList<>();
    List<String> latt_value = new ArrayList<>();
    List<String> lang_value = new ArrayList<>();

}
