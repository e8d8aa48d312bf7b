/*
 * Holds one user's id, order number, names in two languages and code, all as text.
 */
package com.evvino.Model;

import java.io.Serializable;

public class UserModel  implements Serializable {

    public String UserId = "0";
    public String OrderNo = "";
    public String UserName = "";
    public String UserNameA = "";
    public String Code = "";

    public UserModel() {

    }

    /**
     * Copies all five arguments; without it, UserId stays at the text "0".
     */
    public UserModel(String UserId, String OrderNo, String UserName,
                     String UserNameA, String Code) {
        super();
        this.UserId = UserId;
        this.OrderNo = OrderNo;
        this.UserName = UserName;
        this.UserNameA = UserNameA;
        this.Code = Code;
    }

}
