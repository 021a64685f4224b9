// A stand-in for the Play Games SDK's annotated data (not the SDK).
package com.google.android.gms.games;

public class AnnotatedData<T>
{
    private final T data;

    AnnotatedData(T data)
    {
        this.data = data;
    }

    public T get()
    {
        return data;
    }
}
