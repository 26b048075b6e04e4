/*
 * Student is a value class whose identity for hashing comes from num, name and sex, so sets and
 * maps treat students with equal fields as one key.
 */
package com.meltatec.red.test.mapdemo;

import java.util.Objects;

class Student{
    int num;
    /**
     * The constructor never sets sex, so every Student has "" here, and equals can call sex.equals
     * without a null check.
     */
    String sex = "";//性别
    String name;

    /**
     * name must be non-null for equals to work, because equals calls name.equals directly.
     */
    public Student(int num, String name) {
        this.num = num;
        this.name = name;
    }

    /**
     * @Title: equals
     * @Description: equals方法
     */
    @Override
    public boolean equals(Object o) {
        //地址相同直接true
        if (this == o) return true;
        //地址不同判断是不是同类，不是直接false
        if (o == null || getClass() != o.getClass()) return false;
        //到这一步的，只有两个对象的地址不同，但为同类
        //地址不同，属性值相同，仍作为同对象
        Student student = (Student) o;
        //判断属性：只有全部属性都相同，才equals
        return num == student.num &&  name.equals(student.name) && sex.equals(student.sex);
    }

    /**
     * Uses the same three fields as equals, so equal students always give equal hashes;
     * Objects.hash also accepts a null name.
     */
    @Override
    public int hashCode() {
        //参加hash的属性值，值相同，hash相等
        return Objects.hash(num, name,sex);
    }

    @Override
    public String toString() {
        // Leaves out sex.
        return "Student{" +
                "num=" + num +
                ", name='" + name + '\'' +
                '}';
    }
}
