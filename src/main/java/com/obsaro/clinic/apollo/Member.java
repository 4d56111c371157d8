package com.obsaro.clinic.apollo;

import java.io.Serializable;

//passed to EditProfileActivity as the "Member" extra, so it must be Serializable
public class Member implements Serializable {

}
