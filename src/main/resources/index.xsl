<?xml version="1.0" encoding="UTF-8"?>
<!-- Keyword index of one help topic: the topic's ID, its first Title, and its Keyword elements
     (Level1 in lower case, as the index list is looked up in lower case; Level2 as written).
     IndexAndSearchDataSourceCreator reads the ID attribute, the title element and each level2
     with the level1 before it; it takes level1 as the second child node of keyword, so the
     output is indented (a line break comes first). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="xml" encoding="UTF-8" indent="yes"/>

	<xsl:template match="/*">
		<index ID="{@ID}">
			<title><xsl:value-of select="normalize-space((//Title)[1])"/></title>
			<xsl:apply-templates select=".//Keyword"/>
		</index>
	</xsl:template>

	<xsl:template match="Keyword">
		<keyword>
			<level1><xsl:value-of select="translate(normalize-space(Level1), 'ABCDEFGHIJKLMNOPQRSTUVWXYZ', 'abcdefghijklmnopqrstuvwxyz')"/></level1>
			<xsl:for-each select="Level2">
				<level2><xsl:value-of select="normalize-space(.)"/></level2>
			</xsl:for-each>
		</keyword>
	</xsl:template>
</xsl:stylesheet>
