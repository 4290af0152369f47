package com.MidaTra.Plugin;

import androidx.core.content.FileProvider;

/**
 * The FileProvider of the authority "<package>.ImagePicker.fileprovider" (camera output under Pictures).
 * A class may be declared as one provider only, and FileProvider 1.0.0 cannot serve two authorities
 * from one declaration, so this second name carries the picker's own paths (res/xml/sharepaths).
 */
public class ImagePickerFileProvider extends FileProvider {
}
