/*
 * Holds communication-module identity values filled in through setters. Helpers render the id as
 * hex, test whether a usable id came back, and describe why not. hasModuleId and
 * exceptionDescription share one rule: a one-byte, format-2 id of 0x00 or 0xFF marks a failed
 * read.
 */
package com.cyreria.operation.protocol.gdw3762.afn03;

import com.cyreria.operation.protocol.util.ConvertUtil;

/**
 *  
 * @Title: 通信模块信息
 * @Package com.cyreria.operation.protocol.gdw3762.afn03
 */
public class AFN03F12 {
    /**
     * 通信模块厂商代码
     */
	private String moduleVendorCode;
    /**
     * 通信模块标识数据有效长度
     */
	private int moduleIdLength;

    /**
     * 通信模块标识编码格式
     */
	private int moduleIdFormat;

    /**
     * 通信模块标识数据
     */
	private byte[] moduleId;

    
    public String getModuleVendorCode()
    {
        return moduleVendorCode;
    }

    
    public void setModuleVendorCode(String moduleVendorCode)
    {
        this.moduleVendorCode = moduleVendorCode;
    }

    
    public int getModuleIdLength()
    {
        return moduleIdLength;
    }

    
    public void setModuleIdLength(int moduleIdLength)
    {
        this.moduleIdLength = moduleIdLength;
    }

    
    public int getModuleIdFormat()
    {
        return moduleIdFormat;
    }

    
    public void setModuleIdFormat(int moduleIdFormat)
    {
        this.moduleIdFormat = moduleIdFormat;
    }

    
    public byte[] getModuleId()
    {
        return moduleId;
    }

    
    public void setModuleId(byte[] moduleId)
    {
        this.moduleId = moduleId;
    }

    /**
     * Every branch converts moduleId to hex the same way, so moduleIdFormat does not change the
     * result.
     */
    public String getModuleIdString()
    {
        if (moduleIdFormat == 1)
        {
            return ConvertUtil.bytes2HexString(moduleId);
        }
        else if (moduleIdFormat == 2)
        {
            return ConvertUtil.bytes2HexString(moduleId);
        }
        else if (moduleIdFormat == 3)
        {
            return ConvertUtil.bytes2HexString(moduleId);
        }
        else
        {
            return ConvertUtil.bytes2HexString(moduleId);
        }
    }
    
    /**
     * 判断是否有通讯模块ID，true:有通讯模块ID，false:获取通讯模块ID异常
     */
    public boolean hasModuleId()
    {
        // The byte check applies only when the declared length is 1 and the format is 2. Any other
        // combination counts as having an id, whatever its bytes.
        if ( moduleIdLength == 1 && moduleIdFormat == 2 )
        {
            if ( moduleId.length == 1 && ( moduleId[0] == 0 || moduleId[0] == (byte) 0xff ) )
            {
                return false;
            }
        }
        return true;
    }
    
    /**
     * 获取异常时的描述
     */
    public String exceptionDescription()
    {
        // Mirrors the hasModuleId rule: 0x00 reads as ID reading not supported and 0xFF as no id
        // obtained. Anything else falls through to the generic message.
        if ( moduleIdLength == 1 && moduleIdFormat == 2 )
        {
            // 如果moduleIdLength=1、moduleIdFormat=2的，如果长度为1，
            // 那么这个id是有可能为十六进制的0或F的，如果出现这种情况，需要特殊标记
            if ( moduleId.length == 1 )
            {
                if ( moduleId[0] == 0 )
                {
                    return "本地通信模块不支持ID读取";
                }
                if ( moduleId[0] == (byte) 0xff )
                {
                    return "没有获取到通信模块ID";
                }
            }
        }
        return "获取通信模块ID异常";
    }
	
	@Override
	public String toString() {
		return "AFN03F12{"
				+ "moduleVendorCode='" + moduleVendorCode + '\''
				+ ", moduleIdLength=" + moduleIdLength
				+ ", moduleIdFormat=" + moduleIdFormat
				+ ", moduleId=" + ConvertUtil.bytes2HexString(moduleId)
				+ '}';
	}
    
    /**
     * Produces the vendor code and hex id, each followed by a comma, so the result ends with a
     * trailing comma.
     */
    public String toResultSaveString()
    {
        return moduleVendorCode + "," 
            + ConvertUtil.bytes2HexString(moduleId) + ","; 
    }
}
