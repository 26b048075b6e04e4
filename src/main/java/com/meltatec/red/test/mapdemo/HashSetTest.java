/*
 * Shows that a HashSet drops a Student whose fields match one already stored, because Student
 * bases both equals and hashCode on the same fields. Two equal students are built and their
 * equality and hash codes printed. Four adds follow, one of them a duplicate, and the set is
 * iterated, sized and timed. It ends by comparing String references and String hash codes.
 */
package com.meltatec.red.test.mapdemo;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * @ClassName HashSetTest
 */
public class HashSetTest {
    public static void main(String[] args) {
        //定义一个集合
        Set<Student> set = new HashSet<>();

        Student stuA = new Student(1, "zhangsan");
        Student stuB = new Student(1, "zhangsan");
        // Prints true because num and name match and sex is "" in both.
        System.out.println(stuA.equals(stuB));

        // 重写hashCode()后，只要属性值相同，哈希码值就一样
        System.out.println(stuA.hashCode());
        System.out.println(stuB.hashCode());

        //存放元素
        set.add(stuA);
        set.add(new Student(2, "lisi"));
        set.add(new Student(3, "wangwu"));
        // stuB equals stuA and has the same hash, so this add leaves the set unchanged and the
        // size printed below is 3.
        set.add(stuB);

        //遍历元素
        Iterator<Student> it = set.iterator();
        long start = System.currentTimeMillis();
        // HashSet iteration follows hash buckets, not insertion order.
        while (it.hasNext()) {
            System.out.println(it.next());
        }
        System.out.println(set.size() + "");
        long end = System.currentTimeMillis();
        System.out.println((end - start));
        System.out.println(true);
        String s1 = new String("1");
        String s2 = new String("1");
        // Two new String objects are distinct references, so this prints false even though their
        // contents match.
        System.out.println((s1!=s2?false:true));
        // String hash codes depend only on the characters, so both lines print the same value.
        System.out.println("2".hashCode()+"");
        System.out.println("2".hashCode()+"");
    }
}
