/*
 * Deletes FirmwareInfo rows, which are keyed by String. When a firmware-file DAO was supplied, it
 * first deletes each info's file collection through that DAO. If DeviceDetailDao is given an
 * instance of this class, deleting a device cascades through here down to the file rows. Each
 * level cascades only if its DAO was passed to the constructor that accepts it.
 */
package com.zenlenex.feconnect.bt.database.dao;

import com.zenlenex.feconnect.bt.database.objects.FirmwareFile;
import com.zenlenex.feconnect.bt.database.objects.FirmwareInfo;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.Collection;

/**
 * FirmwareInfoDao contains methods to query for data and clear all data in Firmware info table.
 */
public class FirmwareInfoDao extends BaseDaoImpl<FirmwareInfo, String> {

    /**
     * Null unless set by the four-argument constructor. While it is null, the delete overloads
     * skip the file cascade.
     */
    private Dao<FirmwareFile, Integer> mFirmwareFileDao;               // Firmware File dao to clean up Firmware files

    public FirmwareInfoDao(Class<FirmwareInfo> dataClass) throws SQLException {
        super(dataClass);
    }

    public FirmwareInfoDao(ConnectionSource connectionSource,
                           Class<FirmwareInfo> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public FirmwareInfoDao(ConnectionSource connectionSource,
                           DatabaseTableConfig<FirmwareInfo> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    public FirmwareInfoDao(ConnectionSource connectionSource,
                           Class<FirmwareInfo> dataClass,
                           Dao<FirmwareFile, Integer> firmwareFileDao) throws SQLException {
        super(connectionSource, dataClass);
        mFirmwareFileDao = firmwareFileDao;
    }

    @Override
    public int delete(FirmwareInfo firmwareInfo) throws SQLException {
        // A null file collection means there is nothing to cascade, so only the info row is
        // deleted.
        if (firmwareInfo.getFiles() != null && mFirmwareFileDao != null) {
            mFirmwareFileDao.delete(firmwareInfo.getFiles());
        }
        return super.delete(firmwareInfo);
    }

    @Override
    public int delete(Collection<FirmwareInfo> firmwareInfos) throws SQLException {
        // Each info's file collection is deleted in its own call, then all info rows are removed
        // in one base-class call.
        for(FirmwareInfo firmwareInfo: firmwareInfos) {
            if (firmwareInfo.getFiles() != null && mFirmwareFileDao != null) {
                mFirmwareFileDao.delete(firmwareInfo.getFiles());
            }
        }
        return super.delete(firmwareInfos);
    }
}
