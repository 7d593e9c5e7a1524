package com.soldaria.GTclass.teacher.entity;

import android.graphics.Path;

import java.util.ArrayList;

/**
 * One stroke drawn on the courseware: its id, path, colour "#AARRGGBB", line width and the
 * points it went through as {x, y}.
 */
public class TPathEntity {

    private int id;
    private Path path;
    private String color;
    private int lineWidth;
    private ArrayList<float[]> points;

    public TPathEntity(int id, Path path, String color, int lineWidth, ArrayList<float[]> points) {
        this.id = id;
        this.path = path;
        this.color = color;
        this.lineWidth = lineWidth;
        this.points = points;
    }

    public int getId() {
        return id;
    }

    public Path getPath() {
        return path;
    }

    public String getColor() {
        return color;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public ArrayList<float[]> getPoints() {
        return points;
    }
}
