package com.zenlenex.feconnect.bt.interfaces;

import com.zenlenex.feconnect.bt.database.objects.Device;
import com.zenlenex.feconnect.bt.database.objects.Field;
import com.zenlenex.feconnect.bt.database.objects.FirmwareInfo;
import com.zenlenex.feconnect.bt.database.objects.Section;
import com.zenlenex.feconnect.bt.database.objects.Template;

/**
 * Host-activity callbacks used by fragments to start setup, firmware, report and template actions.
 * Fragments check for this interface with instanceof before calling it.
 */
public interface IBTConnectActivity {
    void onClickSetupWizard();

    void onSelectSetupSection(Section section);

    void onSelectMonitoringSection(Section section);

    void onSelectSetupField(Field field);

    void onSelectResetField(Field field);

    /**
     * forAdmin picks which passcode is edited.
     */
    void onEditPasscode(boolean forAdmin);

    void onPasscodeChanged(String passcode);

    void onSelectFirmware(FirmwareInfo firmwareInfo);

    void doChangeFirmware(FirmwareInfo firmwareInfo);

    void onClickSyncTime();

    void onChangeToFirmware(FirmwareInfo firmwareInfo);

    void onClickUpgradeFirmware();

    void onClickSendReport();

    void onClickChooseTemplate();

    void saveTemplate(String templateName);

    void applyTemplate(Template template);

    /**
     * isQuickTemplate is true when the template comes from the quick template builder and false
     * when it is saved from the full setup; saveTemplate later uses it to pick which fields to save.
     */
    void requestInputTemplateName(boolean isQuickTemplate);

    void doPopToConnectionActivity();

    Device getDevice();
}
