/*
 * Holds one user's camera status under both userId and uid; toString prints it under the name
 * LiveMainScreenData.
 */
package com.zennoria.meeting.app.ui.info

/**
 * @Desc 用户的摄像头状态
 */
data class CameraStatusInfo(var userId: String, var uid: String , var cameraStatus: Int){

    override fun toString(): String =
        "LiveMainScreenData(userId=$userId, uid=$uid, cameraStatus=$cameraStatus)"
}
