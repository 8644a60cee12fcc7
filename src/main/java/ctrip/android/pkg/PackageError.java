/*
 * Lists the outcomes, each with a fixed numeric code and a readable text. code equals minus the
 * ordinal (None 0, Unknown -1, down to Save_H5_History_Db -60), and the failure values run in name
 * order.
 */
package ctrip.android.pkg;

/**
 * Result of a package download or install step: None is success, every other value names the step
 * that failed. code and description go to the logs and to the Error handed to listeners.
 */
public enum PackageError {
    /**
     * The only non-failure value; PackageStatusReportRequest maps it to metric value 1 and every
     * other value to 0.
     */
    None(0, "None"),
    Unknown(-1, "Unknown"),
    /**
     * Codes count down by one with no gaps. A value inserted in the middle would break the
     * code-equals-minus-ordinal pattern for every later value unless all codes were renumbered, so
     * a new value keeps the pattern only when added at the end with -61.
     */
    Check_Signature(-2, "Check Signature"),
    Download_File(-3, "Download File"),
    DynamicSo_Copy(-4, "DynamicSo Copy"),
    DynamicSo_Mkdirs(-5, "DynamicSo Mkdirs"),
    DynamicSo_WriteHistory(-6, "DynamicSo WriteHistory"),
    /**
     * The FlutterAndroidHotFix values take -7 to -18, and the Hotfix values after them take -19 to
     * -27.
     */
    FlutterAndroidHotFix_Copy_Assets_Fail(-7, "FlutterAndroidHotFix Copy Assets Fail"),
    FlutterAndroidHotFix_File(-8, "FlutterAndroidHotFix File"),
    FlutterAndroidHotFix_Merge_Assets_Copy_Fail(-9, "FlutterAndroidHotFix Merge Assets Copy Fail"),
    FlutterAndroidHotFix_Merge_Assets_Delete_Fail(-10, "FlutterAndroidHotFix Merge Assets Delete Fail"),
    FlutterAndroidHotFix_Merge_Assets_Fail(-11, "FlutterAndroidHotFix Merge Assets Fail"),
    FlutterAndroidHotFix_Merge_Assets_Write_Version_Fail(-12, "FlutterAndroidHotFix Merge Assets Write Version Fail"),
    FlutterAndroidHotFix_Merge_Fail(-13, "FlutterAndroidHotFix Merge Fail"),
    FlutterAndroidHotFix_Merge_MD5_Check(-14, "FlutterAndroidHotFix Merge MD5 Check"),
    FlutterAndroidHotFix_Rename(-15, "FlutterAndroidHotFix Rename"),
    FlutterAndroidHotFix_So_Not_Found(-16, "FlutterAndroidHotFix So Not Found"),
    FlutterAndroidHotFix_UNZIP(-17, "FlutterAndroidHotFix UNZIP"),
    FlutterAndroidHotFix_Zip_Assets_Fail(-18, "FlutterAndroidHotFix Zip Assets Fail"),
    Hotfix_Class_Instantiation_Fail(-19, "Hotfix Class Instantiation Fail"),
    Hotfix_Class_Resolve_Fail(-20, "Hotfix Class Resolve Fail"),
    Hotfix_Entry_ClassInfo_File_Resolve_Fail(-21, "Hotfix Entry ClassInfo File Resolve Fail"),
    Hotfix_Invalid_Patch_File(-22, "Hotfix Invalid Patch File"),
    Hotfix_Map_File_Empty(-23, "Hotfix Map File Empty"),
    Hotfix_Not_Complete(-24, "Hotfix Not Complete"),
    Hotfix_OS_Version(-25, "Hotfix OS Version"),
    Hotfix_Obtain_Patch_Fail(-26, "Hotfix Obtain Patch Fail"),
    Hotfix_Rollback_Patch_Fail(-27, "Hotfix Rollback Patch Fail"),
    /**
     * The Hybrid values take -28 to -37; the PackageError_Hybrid values that follow, -38 to -43,
     * are separate codes.
     */
    Hybrid_Copy_Asset_File(-28, "Hybrid Copy Asset File"),
    Hybrid_Copy_Work(-29, "Hybrid Copy Work"),
    Hybrid_Merge_Check_Failed(-30, "Hybrid Merge Check Failed"),
    Hybrid_Merge_Patch_Dir(-31, "Hybrid Merge Patch Dir"),
    Hybrid_Original_File_Not_Exist(-32, "Hybrid Original File Not Exist"),
    Hybrid_Rename_Bak_Dir(-33, "Hybrid Rename Bak Dir"),
    Hybrid_Rename_Work_Dir(-34, "Hybrid Rename Work Dir"),
    Hybrid_Unzip_Asset_File(-35, "Hybrid Unzip Asset File"),
    Hybrid_Unzip_Download_File(-36, "Hybrid Unzip Download File"),
    Hybrid_Work_Not_Exist(-37, "Hybrid Work Not Exist"),
    PackageError_Hybrid_Delete_Mid_Dir(-38, "Hybrid Delete Mid Dir"),
    /**
     * Shares its description with Hybrid_Merge_Patch_Dir (-31), so only code tells the two apart
     * in a log.
     */
    PackageError_Hybrid_Merge_Patch_Dir(-39, "Hybrid Merge Patch Dir"),
    PackageError_Hybrid_Rename_Full_Bak_Dir(-40, "Hybrid Rename Full Bak Dir"),
    PackageError_Hybrid_Rename_Full_Bak_Dir_Thread(-41, "Hybrid Rename Full Bak Dir Thread"),
    PackageError_Hybrid_Rename_InApp_Tmp_Dir(-42, "Hybrid Rename InApp Tmp Dir"),
    PackageError_Hybrid_Unzip_Full_Pkg(-43, "Hybrid Unzip Full Pkg"),
    Plugin_Install(-44, "Plugin Install"),
    Plugin_Merge(-45, "Plugin Merge"),
    /**
     * The QigsawHotfix values take -46 to -58; the Plugin values before them are -44 and -45.
     */
    QigsawHotfix_Apk_File_Illegal(-46, "QigsawHotfix Apk File Illegal"),
    QigsawHotfix_Copy_Apk_File_Failed(-47, "QigsawHotfix Copy Apk File Failed"),
    QigsawHotfix_Copy_Patch_To_Work_Dir_Failed(-48, "QigsawHotfix Copy Patch To Work Dir Failed"),
    QigsawHotfix_Illegal_Input(-49, "QigsawHotfix Illegal Input"),
    QigsawHotfix_MD5_Check_Failed(-50, "QigsawHotfix MD5 Check Failed"),
    QigsawHotfix_Obtain_SplitInfo_Failed(-51, "QigsawHotfix Obtain SplitInfo Failed"),
    QigsawHotfix_Obtain_Split_Details_Failed(-52, "QigsawHotfix Obtain Split Details Failed"),
    QigsawHotfix_Parse_SplitInfo_Contents_Failed(-53, "QigsawHotfix Parse SplitInfo Contents Failed"),
    QigsawHotfix_Patch_Items_Not_Exist(-54, "QigsawHotfix Patch Items Not Exist"),
    QigsawHotfix_Patch_UnZip_Dir_Generate_Failed(-55, "QigsawHotfix Patch UnZip Dir Generate Failed"),
    QigsawHotfix_Signature_Verification_Failed(-56, "QigsawHotfix Signature Verification Failed"),
    QigsawHotfix_UnZip_Results_Invalid(-57, "QigsawHotfix UnZip Results Invalid"),
    QigsawHotfix_Work_Dir_Generate_Failed(-58, "QigsawHotfix Work Dir Generate Failed"),
    Save_Download_File(-59, "Save Download File"),
    Save_H5_History_Db(-60, "Save H5 History Db");

    /**
     * Fixed for each value: 0 only for None, negative for every failure.
     */
    public final int code;
    /**
     * The value's name with underscores turned into spaces; the PackageError_Hybrid values also
     * drop that prefix.
     */
    public final String description;

    PackageError(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
