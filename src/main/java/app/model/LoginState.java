/*
 * Numbers four login states from 1 to 4 and looks a code up by constant name.
 */
package app.model;

import java.util.EnumSet;
import java.util.HashMap;

public enum LoginState {
    LOGGEDOFF( 1), 
    UNREGISTERED( 2), 
    LOGGEDIN( 3), 
    LOGGEDINWITHPRINTER( 4);
    
    public final int code;

    LoginState(int code) {
        this.code = code;
    }
   
    public static final HashMap<String, Integer> codesByName = new HashMap<String, Integer>();
    static {
            for (LoginState status: EnumSet.allOf(LoginState.class)) {
                codesByName.put(status.name(), status.code);
            }
    }

    /**
     * An unknown name has no entry, and unboxing the null result throws NullPointerException.
     */
    public static int codeOf(String name){
         return codesByName.get(name);
    }
}
