package app.device.bitmap;

/**
 * 拍照确认页面确认了图片
 */
public class PictureConfirmedEvent {
}
