package com.talnerel.base;

/**
 * Marks a screen's data source.
 */
public interface BaseModel {
}
