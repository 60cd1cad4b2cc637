/*
 * Deletes FirmwareFile rows and also removes the file on disk that each row's path names. Both
 * delete overloads do the disk step first and then hand the row or rows to the ORMLite base class.
 */
package com.zenlenex.feconnect.bt.database.dao;

import com.zenlenex.feconnect.bt.database.objects.FirmwareFile;
import com.zenlenex.feconnect.bt.utils.StringUtils;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.io.File;
import java.sql.SQLException;
import java.util.Collection;

/**
 * FirmwareFileDao contains methods to query for data and clear all data in Firmware file table.
 */
public class FirmwareFileDao extends BaseDaoImpl<FirmwareFile, Integer> {

    public FirmwareFileDao(Class<FirmwareFile> dataClass) throws SQLException {
        super(dataClass);
    }

    public FirmwareFileDao(ConnectionSource connectionSource,
                           Class<FirmwareFile> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public FirmwareFileDao(ConnectionSource connectionSource,
                           DatabaseTableConfig<FirmwareFile> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    @Override
    public int delete(FirmwareFile firmwareFile) throws SQLException {
        // Paths that fail the isNotEmpty check skip the disk step, so such rows are still deleted
        // normally.
        if(StringUtils.isNotEmpty(firmwareFile.getFilePath())){
            File destinationFile = new File(firmwareFile.getFilePath());
            if (destinationFile.exists()) {
                // The boolean result of File.delete is not checked, so the row delete below runs
                // whether or not the file was removed.
                destinationFile.delete();
            }
        }
        return super.delete(firmwareFile);
    }

    @Override
    public int delete(Collection<FirmwareFile> firmwareFiles) throws SQLException {
        // Disk files for every entry are handled first, then all rows are removed in one
        // base-class call.
        for(FirmwareFile firmwareFile: firmwareFiles) {
            if(StringUtils.isNotEmpty(firmwareFile.getFilePath())) {
                File destinationFile = new File(firmwareFile.getFilePath());
                if (destinationFile.exists()) {
                    destinationFile.delete();
                }
            }
        }
        return super.delete(firmwareFiles);
    }
}
