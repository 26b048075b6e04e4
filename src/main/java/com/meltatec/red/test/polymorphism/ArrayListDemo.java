/*
 * Contains only an empty main method, which does nothing when run.
 */
package com.meltatec.red.test.polymorphism;

/**
 * @ClassName ArrayListDemo
 */
public class ArrayListDemo {
    public static void main(String[] args) {
    }
}
