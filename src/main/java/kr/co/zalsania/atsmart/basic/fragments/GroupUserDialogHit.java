/*
 * Group user dialog variant that runs the base setup and then disables and hides the add-people
 * button whenever one was created.
 */
package kr.co.zalsania.atsmart.basic.fragments;

import android.os.Bundle;
import android.view.View;

import kr.co.zalsania.attalk.user.groupuserdialog.GroupUserDialog;

public class GroupUserDialogHit extends GroupUserDialog {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(svgPeopleAdd != null){
            svgPeopleAdd.setEnabled(false);
            svgPeopleAdd.setVisibility(View.GONE); // 사용자 추가 버튼 숨김
        }
    }
}
