/*
 * Empty marker interface that gives the result callbacks a shared supertype.
 */
package mail139.umcsdk.interfaces;

public interface DataCallBack {
}
