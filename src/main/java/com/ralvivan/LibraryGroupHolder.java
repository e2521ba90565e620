package com.ralvivan;

@v0(value = v0.a.LIBRARY_GROUP)
public  enum  LibraryGroupHolder {
    INSTANCE;

}
