/*
 * Public lists of FileManagerDTO entries split into listDir, listFile and listSdCard, with a
 * noMedia flag.
 */
package com.ralmevex.android.ui;

import com.ralmevex.android.domain.dto.FileManagerDTO;

import java.util.List;

public class DirectoryContents {
	public List<FileManagerDTO> listDir;
	public List<FileManagerDTO> listFile;
	public List<FileManagerDTO> listSdCard;
	public boolean noMedia;
}
