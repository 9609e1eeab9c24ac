/*
 * Holds the logged-in user as read from the server and saved by UserInfoDataManager. access_token
 * is the only field with a setter; the rest come from deserialisation.
 */
package com.calvenor.basemvvm.bean;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserInfoBean {

    /**
     * Serializable with no explicit serialVersionUID, so changing the fields changes the default
     * id that Java serialisation checks when it reads a stored copy; UserBean must stay
     * Serializable too.
     */
    public static class DataBean implements Serializable {

        private String access_token;
        private String uid;
        private int id;
        private String conf_supplier;
        private UserBean user;

        public String getAccess_token() {
            return access_token;
        }

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }

        public String getUid() {
            return uid;
        }

        public int getId() {
            return id;
        }

        public String getConf_supplier() {
            return conf_supplier;
        }

        public UserBean getUser() {
            return user;
        }

        public static class UserBean implements Serializable {

            private String avatar_uri;

            public String getAvatar_uri() {
                return avatar_uri;
            }
        }
    }
}
