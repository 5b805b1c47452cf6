/*
 * Holds the entered fields of one parking log form as strings, plus a selection flag. Because it
 * implements Serializable and every field is a String or boolean, an instance can be written out
 * and restored as a whole.
 */
package com.raltaren.model;

import java.io.Serializable;

/**
 * Serializable lets instances be passed as serialized values; no serialVersionUID is declared, so
 * the default computed one applies.
 */
public class ParkinglogformModel implements Serializable{

    private String vechiclemakeno;
    private String licenceNumber;
    private String permitNumber;
    private String parkingType;
    private String parkingPlaceNumber;
    private String notes;
    /**
     * Explicitly null until setName is called.
     */
    private String name = null;
    /**
     * Selection flag, false by default and changed only through setSelected.
     */
    private boolean selected = false;

    public String getVechiclemakeno() {
        return vechiclemakeno;
    }

    public void setVechiclemakeno(String vechiclemakeno) {
        this.vechiclemakeno = vechiclemakeno;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getLicenceNumber() {
        return licenceNumber;
    }

    public void setLicenceNumber(String licenceNumber) {
        this.licenceNumber = licenceNumber;
    }

    public String getPermitNumber() {
        return permitNumber;
    }

    public void setPermitNumber(String permitNumber) {
        this.permitNumber = permitNumber;
    }

    public String getParkingType() {
        return parkingType;
    }

    public void setParkingType(String parkingType) {
        this.parkingType = parkingType;
    }

    public String getParkingPlaceNumber() {
        return parkingPlaceNumber;
    }

    public void setParkingPlaceNumber(String parkingPlaceNumber) {
        this.parkingPlaceNumber = parkingPlaceNumber;
    }


    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

}
