package com.ixvivel.babynurse.ui.account;

import com.ixvivel.babynurse.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Test
    public void phoneLoginSetsProfile() {
        TestSupport.login("13800000001");
        assertEquals("妈妈0001", TestSupport.app().userProfile.getNickname());
    }
}
