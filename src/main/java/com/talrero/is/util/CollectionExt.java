package com.talrero.is.util;

import com.talrero.is.lang.Closure;
import com.talrero.is.lang.ObjectExt;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A class to contain useful "extra" features for general Collections.
 *
 */
public class CollectionExt {

    /**
     * Returns a single string representation of the given collection. This method is similar
     * to the default Collection.toString() method except it does not recursively
     * call the toString() methods of each object in the collection, preventing potential infinite
     * recursion.
     *
     * @param   coll    the collection
     * @return  the string representation of the collection
     */
    public static <CollType> String toString(Collection<CollType> coll) {
        // An empty collection gives "[]".
        String joined = CollectionExt.join(", ", coll);
        StringBuilder sb = new StringBuilder();
        sb.append('[').append(joined).append(']');
        return sb.toString();
    }

    /**
     * str goes only between elements, so one element gives no separator and an empty collection
     * gives "". A null collection throws in the loop.
     */
    public static <CollType> String join(String str, Collection<CollType> coll) {
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        for (CollType obj : coll) {
            if (isFirst)
                isFirst = false;
            else
                sb.append(str);

            sb.append(ObjectExt.toString(obj));
        }
        return sb.toString();
    }

    /**
     * Runs the supplied closure on every element in a given collection and returns a new
     * Collection of that closure's return type. The returned collection is an
     * <code>ArrayList</code>.<br>
     * <br>
     *
     * Example:<br>
     * <code>
     *  Collection<Integer> someInts = {1, 2, 3};<br>
     *  CollectionExt.collect(someInts, new Closure<Integer, String>() {<br>
     *      public String invoke(Integer obj) {<br>
     *          return obj.toString();<br>
     *      }<br>
     *  })<br>
     * </code>
     * would return:<br>
     *  A new Collection of type <code>Collection<String></code> that
     *  contains the string values<br>
     *  {"1", "2", "3"}<br>
     *
     * @param <InCollType>      the input collection type
     * @param <RetCollType>     the return collection type
     * @param coll              the collection
     * @param closure           the closure to run on every item in the collection
     * @return a new collection containing the transformed elements
     */
    public static <InCollType, RetCollType> Collection<RetCollType> collect(Collection<InCollType> coll, Closure<InCollType, RetCollType> closure) {
        // Results keep the input's iteration order and null results are added too, so the output
        // size always equals the input size.
        Collection<RetCollType> collected = new ArrayList<RetCollType>();
        for (InCollType x : coll) {
            RetCollType result = closure.invoke(x);
            collected.add(result);
        }
        return collected;
    }

    /**
     * Finds and returns an element in a Collection * based on the return value of the supplied Closure.
     * If multiple elements in the collection cause the closure to return true, only
     * the first one will be returned. <br>
     *  * The given Closure should take an argument of type XCollType and return the <code>Boolean</code>
     * primitive type. For example:<br>
     * <code>
     * UserList users;<br>
     * ...<br>
     * <br>
     * Closure<User, Boolean> isJohn = new Closure<User, Boolean>(){<br>
     *     public boolean invoke(User user) {<br>
     *         return user.getLastName().equals("John");<br>
     *     }<br>
     * }<br>
     * <br>
     * User user = CollectionExt.find(users, isJohn);<br>
     * </code>
     * This code would return the first user in the UserList that has a last name
     * of "John".<br>
     *
     * @param <CollType>    the collection type
     * @param coll          the collection
     * @param closure       the closure to run on every item in the collection
     * @return the {@link CollType} object that was found
     */
    public static <CollType> CollType find(Collection<CollType> coll, Closure<CollType, Boolean> closure) {
        // Returns null when nothing matches, which cannot be told apart from a matching null
        // element. A closure returning null fails when unboxed.
        for (CollType x : coll)
            if (closure.invoke(x))
                return x;
        return null;
    }

    public static <CollType> Collection<CollType> findAll(Collection<CollType> coll, Closure<CollType, Boolean> closure) {
        // Builds a new list in iteration order and leaves the input unchanged.
        Collection<CollType> found = new ArrayList<CollType>();
        for (CollType x : coll)
            if (closure.invoke(x))
                found.add(x);
        return found;
    }

    public static <CollType> boolean isEmpty(Collection<CollType> coll) {
        // Null counts as empty.
        return coll == null || coll.isEmpty();
    }

}
