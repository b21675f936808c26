// Stand-in for HMS game sign-in's signed-in player (see HMSAgent); the project reads none of its fields.
package com.huawei.hms.support.api.entity.game;

public class GameUserData {
}
