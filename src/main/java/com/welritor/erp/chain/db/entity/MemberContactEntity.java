/*
 * Wraps a single user id in a public field set at construction.
 */
package com.welritor.erp.chain.db.entity;

public class MemberContactEntity {
    public String user_id;
    public MemberContactEntity(String user_id){
       this.user_id=user_id;
    }
}
