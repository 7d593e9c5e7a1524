/*
 * Holds the data of one whiteboard stroke: its kind, an android Path, a colour split into four
 * channels, a stroke width, a scale, a list of point strings, one x/y position and a text. It has
 * no logic of its own; every field is read and written through a getter and setter.
 */
package com.soldaria.GTclass.student.bean;

import android.graphics.Path;

import java.util.ArrayList;

/**
 * One whiteboard stroke. type: "0" freehand, "1" line, "2" rectangle, "3" oval, "4" text.
 */
public class PathEntity {

    /**
     * An int that defaults to 0 until setId is called, so an unset stroke and stroke 0 look the
     * same.
     */
    private int id;
    /**
     * An android Path is mutable, and getPath and setPath hand over the same instance, so drawing
     * into the returned path changes this stroke.
     */
    private Path path;
    private String type;
    /**
     * The colour is held as four int channels rather than one packed int, so each channel is set
     * and read on its own.
     */
    private int colorA;
    private int colorR;
    private int colorG;
    private int colorB;
    private float strokeWidth;
    /**
     * Like strokeWidth, x and y, this float is 0f until set.
     */
    private float scale;
    /**
     * The list is stored by reference and is null until setPiontString is called; changes to the
     * caller's list show up here.
     */
    private ArrayList<String> piontString;
    private float x;
    private float y;
    private String text;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getColorA() {
        return colorA;
    }

    public void setColorA(int colorA) {
        this.colorA = colorA;
    }

    public int getColorR() {
        return colorR;
    }

    public void setColorR(int colorR) {
        this.colorR = colorR;
    }

    public int getColorG() {
        return colorG;
    }

    public void setColorG(int colorG) {
        this.colorG = colorG;
    }

    public int getColorB() {
        return colorB;
    }

    public void setColorB(int colorB) {
        this.colorB = colorB;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public ArrayList<String> getPiontString() {
        return piontString;
    }

    public void setPiontString(ArrayList<String> piontString) {
        this.piontString = piontString;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
