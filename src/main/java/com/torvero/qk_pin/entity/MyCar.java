/*
 * Declares an empty type with no fields or methods, so it carries no data.
 */
package com.torvero.qk_pin.entity;

public class MyCar {

}
