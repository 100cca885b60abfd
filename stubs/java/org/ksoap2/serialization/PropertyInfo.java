/* Stand-in for ksoap2-android (see org.ksoap2.SoapEnvelope): one named parameter of a call. */
package org.ksoap2.serialization;

public class PropertyInfo {

    public static final Class OBJECT_CLASS = Object.class;

    public String name;
    public Object type;
    private Object value;

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
