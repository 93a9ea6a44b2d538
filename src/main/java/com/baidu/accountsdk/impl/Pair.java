/*
 * A mutable two-field holder; request handlers write their result text into first. equals and
 * hashCode call methods on both fields, so a pair with a null field throws NullPointerException
 * there.
 */
package com.baidu.accountsdk.impl;

public class Pair<F, S> {

    public F first;
    public S second;

    public Pair(F f, S s) {
        first = f;
        second = s;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Pair)) {
            return false;
        }
        try {
            Pair<F, S> pair = (Pair<F, S>) o;
            return first.equals(pair.first) && second.equals(pair.second);

        } catch (ClassCastException e) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // For example, field hashes 1 and 2 give (1 + 527) * 31 + 2 = 16370.
        return (first.hashCode() + 527) * 31 + second.hashCode();
    }

    public static <A, B> Pair<A, B> of(A a, B b) {
        return new Pair<A, B>(a, b);
    }
}
